package com.ZensaRen.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentUtilsTest {

    /** TipDetailActivity looks the attachment's suffix, dot included, up in the table. */
    private static String mimeTypeOf(String oldname) {
        String type = oldname.substring(oldname.lastIndexOf("."));
        String realmimetype = "*/*";
        for (String[] row : MIMEUtile.MIME_MapTable) {
            if (type.equals(row[0])) {
                realmimetype = row[1];
            }
        }
        return realmimetype;
    }

    @Test
    public void attachmentSuffixGivesTheTypeToOpenItWith() {
        assertEquals("application/pdf", mimeTypeOf("课程表.2018.pdf"));
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", mimeTypeOf("报告.docx"));
        assertEquals("image/jpeg", mimeTypeOf("photo.jpg"));
        assertEquals("*/*", mimeTypeOf("data.xyz"));
    }

    @Test
    public void pickedFileGetsAPathThatTheFileProviderShares() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A document picked through ACTION_GET_CONTENT, with no file path behind it.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("附件".getBytes("UTF-8")));

        String path = new FileUtils(context).getPhotoPathFromContentUri(picked);
        File file = new File(path);
        assertEquals("附件", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        Uri shared = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        assertEquals("com.ZensaRen.FileProvider", shared.getAuthority());

        assertEquals(path, new FileUtils(context).getPhotoPathFromContentUri(Uri.fromFile(file)));
    }
}
