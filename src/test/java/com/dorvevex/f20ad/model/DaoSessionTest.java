/*
 * Checks the database models: a CloudFile and a LocalResource are written, read back from the
 * database itself, then deleted by key and by entity. A second test checks that DeviceInfo turns a
 * display angle of 180 or -180 into 180, and that a DeviceInfo with nothing set survives a parcel
 * round trip with angle 0.
 */
package com.dorvevex.f20ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.dorvevex.f20ad.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    @Test
    public void storesCloudFilesAndLocalResourcesAndReadsThemBack() {
        DaoSession session = App.getInstance().getDaoSession();
        // Fields checked below: key 42, names, size 2048, file URL, duration 18 and thumbnail
        // path.
        session.getCloudFileDao().insert(new CloudFile(42L, CloudFile.FILE_TYPE_VIDEO, "视频", "Video", 2048,
                "/files/42", 3, 18, "/thumbnail/42.bin", CloudFile.SAVE_STATUS_TRUE));
        // insert returns the generated row id, which is compared with the loaded id below.
        long id = session.getLocalResourceDao().insert(
                new LocalResource("yun_42", "Video", "/thumbnail/42.bin", 1, 18, "/files/42", 20, 360, 0));
        // Read from the database, not from the identity scope.
        session.clear();

        CloudFile file = session.getCloudFileDao().load(42L);
        assertEquals("视频", file.getFileName());
        assertEquals("Video", file.getFileName_en());
        assertEquals(2048, file.getFileSize());
        assertEquals("/files/42", file.getFileUrl());
        assertEquals(18, file.getDuration());
        assertEquals("/thumbnail/42.bin", file.getThumbnail());

        // Only one local resource exists here, so index 0 is the one just inserted.
        LocalResource resource = session.getLocalResourceDao().loadAll().get(0);
        assertEquals(Long.valueOf(id), resource.getId());
        assertEquals("yun_42", resource.getFileId());
        assertEquals(1, resource.getType());
        assertEquals("/files/42", resource.getLocation_url());
        assertEquals(20, resource.getPts());
        assertEquals(360, resource.getFrames());

        // One entry is deleted by key and the other by entity; both must be gone afterwards.
        session.getCloudFileDao().deleteByKey(42L);
        session.getLocalResourceDao().delete(resource);
        assertNull(session.getCloudFileDao().load(42L));
        assertEquals(0, session.getLocalResourceDao().loadAll().size());
    }

    @Test
    public void aDeviceInfoKeepsAHalfTurnAndParcelsWithFieldsUnset() {
        DeviceInfo info = new DeviceInfo();
        // A half turn in either direction reads back as positive 180.
        for (float degrees : new float[]{180, -180}) {
            info.setAngleFromDisplayAngle(degrees);
            assertEquals(180f, info.getDisplayAngle(), 0);
        }

        Parcel parcel = Parcel.obtain();
        new DeviceInfo().writeToParcel(parcel, 0);
        // Rewinds the parcel so it is read from the start.
        parcel.setDataPosition(0);
        assertEquals(0, DeviceInfo.CREATOR.createFromParcel(parcel).getAngle());
        parcel.recycle();
    }
}
