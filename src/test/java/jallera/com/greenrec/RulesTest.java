package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import jallera.com.greenrec.utils.AppSession;
import jallera.com.greenrec.utils.TimeAgo;
import jallera.com.greenrec.utils.Util;
import jallera.com.greenrec.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailAndPasswordRules() {
        Utilities utilities = Utilities.getInstance(context);
        assertTrue(utilities.checkEmail("uma@test.example"));
        assertFalse(utilities.checkEmail("uma@"));
        assertFalse(utilities.checkEmail("uma test@example.com"));
        assertTrue(utilities.validatePassword("abcdef"));
        assertFalse(utilities.validatePassword("abcde"));
    }

    @Test
    public void timeAgoRanges() {
        TimeAgo timeAgo = new TimeAgo();
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        assertEquals("just now", timeAgo.getTimeAgo(new Date(now - 10 * 1000L)));
        assertEquals("just now", timeAgo.getTimeAgo(new Date(now + 5 * minute)));
        assertEquals("a minute ago", timeAgo.getTimeAgo(new Date(now - 90 * 1000L)));
        assertEquals("5 minutes ago", timeAgo.getTimeAgo(new Date(now - 5 * minute - 1000)));
        assertEquals("an hour ago", timeAgo.getTimeAgo(new Date(now - 61 * minute)));
        assertEquals("3 hours ago", timeAgo.getTimeAgo(new Date(now - 3 * 60 * minute - 1000)));
        assertEquals("yesterday", timeAgo.getTimeAgo(new Date(now - 25 * 60 * minute)));
        assertEquals("3 days ago", timeAgo.getTimeAgo(new Date(now - 3 * 24 * 60 * minute - 1000)));
    }

    @Test
    public void sessionSignedOutThenSignedIn() {
        AppSession session = AppSession.getInstance(context);
        assertFalse(session.isLoggedIn());
        assertNull(session.getUser().getStatus());

        AppTestBase.signIn(4, "admin");
        assertTrue(AppSession.getInstance(context).isLoggedIn());
        assertEquals(4, AppSession.getInstance(context).getUser().getId());
        assertEquals("admin", AppSession.getInstance(context).getUser().getStatus());
    }

    @Test
    public void decodeHalvesWhileBothSidesStayAtLeastTheTarget() throws Exception {
        File picture = new File(context.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Bitmap decoded = Util.decodeImageFromFiles(picture.getPath(), 500, 500);
        assertEquals(1200, decoded.getWidth());
        assertEquals(900, decoded.getHeight());
        assertEquals(2400, Util.decodeImageFromFiles(picture.getPath(), 1500, 1000).getWidth());
    }
}
