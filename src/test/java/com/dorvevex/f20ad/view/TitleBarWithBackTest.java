/*
 * Builds a TitleBarWithBack inside a Robolectric activity from an attribute set that holds only a
 * title and an action text. It checks that both texts show on visible views and that
 * title_filename_container is gone.
 */
package com.dorvevex.f20ad.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvevex.f20ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarWithBackTest {

    @Test
    public void showsTheTitleAndActionTextOfItsStyleable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes are assembled in code, so no layout XML is inflated; the bar sees only
        // these two values.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleBarTextTitle, "Playlist")
                .addAttribute(R.attr.titleBarTextAction, "Send")
                .build();

        TitleBarWithBack bar = new TitleBarWithBack(activity, attrs);

        TextView title = bar.findViewById(R.id.title);
        Button action = bar.findViewById(R.id.title_action);
        assertEquals("Playlist", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Send", action.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
        // With no other attribute given, the filename container is expected to stay hidden.
        assertEquals(View.GONE, bar.findViewById(R.id.title_filename_container).getVisibility());
    }
}
