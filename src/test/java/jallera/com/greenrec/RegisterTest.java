package jallera.com.greenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import jallera.com.greenrec.Activities.Register;
import jallera.com.greenrec.Activities.UIContainer;
import jallera.com.greenrec.utils.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    /** The gallery's side: answers the MediaStore query with the picture's file path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void registerWithPictureUploadsItThenSignsIn() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        File picture = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        register.findViewById(R.id.user_register_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(register).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));

        type(register, R.id.login_input_fullname, "Nia Njeri");
        type(register, R.id.login_input_email, "nia@test.example");
        type(register, R.id.login_input_phone, "0722000003");
        type(register, R.id.login_input_location, "Eldoret");
        type(register, R.id.login_input_password, "nia12345");
        // The picture is ready to send once its compressed copy has been encoded.
        Field encoded = Register.class.getDeclaredField("compressedImage");
        encoded.setAccessible(true);
        waitFor(() -> get(encoded, register) != null);
        register.findViewById(R.id.btn_register).performClick();

        waitFor(register::isFinishing);
        BackendServer.User user = backend.users.get(2);
        assertEquals("nia@test.example", user.email);
        assertTrue(Files.size(Paths.get(user.user_image)) > 0);
        assertEquals(user.id, AppSession.getInstance(context).getUser().getId());
        assertEquals(UIContainer.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
