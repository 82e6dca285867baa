/*
 * Opens help.pdf from the package folder in onCreate. The file descriptor and the PdfRenderer stay
 * open for the life of the screen. Pages are rendered on demand as the previous and next buttons
 * move mPageIndex. showPage alone draws the page and updates the counter and both buttons, and
 * onDestroy closes the renderer before its descriptor.
 */
package com.dorvevex.f20ad.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * The help screen: shows the downloaded help.pdf one page at a time, or says that there is none
 * yet (the app downloads it at start when the server has a newer version).
 */
public class PdfActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mPageView;
    private TextView mPageNumber;
    private Button mPrevious;
    private Button mNext;

    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;
    private int mPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mPageView = findViewById(R.id.pdf_page);
        mPageNumber = findViewById(R.id.pdf_page_number);
        mPrevious = findViewById(R.id.pdf_previous);
        mNext = findViewById(R.id.pdf_next);
        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);

        File file = new File(App.getInstance().getPackageDir(), "help.pdf");
        try {
            // A missing file makes open throw FileNotFoundException, an IOException. A file
            // PdfRenderer can't parse throws IOException from its constructor. Both cases end in
            // the catch.
            mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mDescriptor);
            showPage(0);
        } catch (IOException e) {
            // No file yet, or one that is not a PDF.
            Timber.w(e, "help.pdf");
            // mRenderer stays null on this path; the null checks in onDestroy cover it.
            mPageView.setVisibility(View.GONE);
            findViewById(R.id.pdf_pager).setVisibility(View.GONE);
            findViewById(R.id.pdf_no_file).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The renderer is closed first, since it reads through the descriptor until it is
            // closed.
            if (mRenderer != null) mRenderer.close();
            if (mDescriptor != null) mDescriptor.close();
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    @Override
    public void onClick(View view) {
        // A button is enabled only when the neighbouring page exists (see the end of showPage), so
        // the index stays inside the document.
        switch (view.getId()) {
            case R.id.pdf_previous:
                showPage(mPageIndex - 1);
                break;
            case R.id.pdf_next:
                showPage(mPageIndex + 1);
                break;
        }
    }

    /**
     * Renders the page at the screen's width on white, since PDF pages have no background.
     */
    private void showPage(int index) {
        mPageIndex = index;
        // PdfRenderer allows one open page at a time, so page.close() below must run before the
        // next openPage.
        PdfRenderer.Page page = mRenderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio. For example, a 612x792 page on a 1080 px wide screen
        // gives 1080*792/612 = 1397 px, after integer division.
        int height = width * page.getHeight() / page.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A null clip and a null transform scale the whole page to fill the bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        mPageView.setImageBitmap(bitmap);
        int count = mRenderer.getPageCount();
        mPageNumber.setText(getString(R.string.pdf_page_number, index + 1, count));
        mPrevious.setEnabled(index > 0);
        // For a one-page file count - 1 is 0, so both buttons end up disabled.
        mNext.setEnabled(index < count - 1);
    }
}
