/*
 * Tests the real-name form, where the user types a name and ID number and picks front and back ID
 * card pictures from the camera or the gallery. Each picture is uploaded on its own before the
 * form is submitted. `picture` plays the chooser, writes a generated JPEG where the camera or
 * gallery reply points, delivers the result and waits for the upload mark. The tests cover both
 * sources, a camera reply that arrives after the screen is recreated, what the server stores, and
 * the order of checks.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.*;
import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.Random;

import javax.imageio.ImageIO;

public class RealNameAuthActivityTest extends AppTestCase {

    /** chooses an ID card picture from the camera (item 0) or the gallery (item 1) and waits for its upload */
    private static void picture(Activity a, int button, int item, int request, int uploaded) throws Exception {
        click(a, button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The dialog item starts the camera or gallery for a result with a request code per side
        // and source: 11 front camera, 12 front gallery, 13 back camera.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, r.requestCode);
        Intent data = new Intent();
        File f;
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
            // The camera writes to the path the activity set in EXTRA_OUTPUT, and its reply
            // carries no data, so the test writes the photo there.
            f = new File(r.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        } else {
            assertEquals(Intent.ACTION_PICK, r.intent.getAction());
            f = File.createTempFile("card", ".jpg");
            // A gallery pick returns its file as the reply's data URI instead.
            data.setData(Uri.fromFile(f));
        }
        photo(f);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        View done = a.findViewById(uploaded);
        // The uploaded mark is hidden until the upload finishes, which shows that the wait below
        // sees a new upload.
        assertEquals(View.GONE, done.getVisibility());
        waitUntil(() -> done.getVisibility() == View.VISIBLE);
    }

    /** a noisy photo: its compressed JPEG takes several 128 KB chunks */
    private static void photo(File f) throws Exception {
        BufferedImage photo = new BufferedImage(1000, 640, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes every run write the same image; random pixels compress badly, so the
        // JPEG stays large.
        Random random = new Random(7);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(photo, "jpg", f);
    }

    @Test
    public void cameraPictureArrivesAfterTheScreenIsRecreated() throws Exception {
        login("newbie", "newbie123");
        ActivityController<RealNameAuthActivity> c = Robolectric.buildActivity(RealNameAuthActivity.class).setup();
        click(c.get(), R.id.btn_choose_id_card_front_side);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        photo(new File(shadowOf(c.get()).getNextStartedActivityForResult().intent
                .<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        // Recreation drops the old instance, so the camera's output path must survive it for the
        // reply to be read.
        Activity a = c.recreate().get();
        // The reply is sent straight to the new instance with request 11 and no data, as a camera
        // returns it.
        shadowOf(a).callOnActivityResult(11, Activity.RESULT_OK, new Intent());
        waitUntil(() -> a.findViewById(R.id.tv_font_image_uploaded).getVisibility() == View.VISIBLE);
    }

    @Test
    public void picturesUploadedThenSubmittedForReview() throws Exception {
        login("newbie", "newbie123");
        RealNameAuthActivity a = start(RealNameAuthActivity.class);
        type(a, R.id.edt_real_name, "李雷");
        type(a, R.id.edt_id_number, "11010119900101123x");
        picture(a, R.id.btn_choose_id_card_front_side, 1, 12, R.id.tv_font_image_uploaded);
        picture(a, R.id.btn_choose_id_card_back_side, 0, 13, R.id.tv_back_image_uploaded);
        click(a, R.id.btn_submit);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject u = server.user("newbie");
        assertEquals("李雷", u.get("REAL_NAME").getAsString());
        // The trailing lowercase x is stored in upper case.
        assertEquals("11010119900101123X", u.get("CARD_ID").getAsString());
        // Submitting stores flag 0, which the account tab shows as under review.
        assertEquals(0, u.get("REAL_FLG").getAsInt());
        for (JsonElement path : u.getAsJsonArray("ID_CARD_FILES")) {
            // Each stored file is larger than two 128 KB chunks, so the upload had to send it in
            // several chunks.
            assertTrue(Files.size(Paths.get(path.getAsString())) > 2 * 128 * 1024);
        }
    }

    @Test
    public void checksNameIdFrontAndBackInTurn() throws Exception {
        login("newbie", "newbie123");
        RealNameAuthActivity a = start(RealNameAuthActivity.class);
        check(a, R.string.msg_please_input_real_name);
        type(a, R.id.edt_real_name, "李雷");
        check(a, R.string.msg_please_input_id_number);
        type(a, R.id.edt_id_number, "110101199001011234");
        check(a, R.string.msg_please_upload_font_image);
        picture(a, R.id.btn_choose_id_card_front_side, 0, 11, R.id.tv_font_image_uploaded);
        check(a, R.string.msg_please_upload_back_image);
        assertFalse(a.isFinishing());
        // No check sends anything, so the server still holds the user's empty name.
        assertEquals("", server.user("newbie").get("REAL_NAME").getAsString());
    }

    private static void check(Activity a, int msg) {
        click(a, R.id.btn_submit);
        assertEquals(string(msg), toast());
    }
}
