/*
 * Checks the share screen: saving the composed photo to the device with an interstitial ad
 * afterwards, and posting it to four social services backed by the stub servers. Every test first
 * calls toShare, which builds the picture from a photo, one or two masks and a square frame. It
 * also stores the activity, the first mask and the mask area in fields that the helpers and later
 * checks read. Results are observed from outside: toasts through ShadowToast, started intents,
 * files the app writes, Appodeal log lines, and what the stub social server recorded.
 */
package lv.synelor.pf.ui.main.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import lv.synelor.odnoklassniki.OkAuthDialogFragment;
import lv.synelor.pf.R;
import lv.synelor.pf.Views;
import lv.synelor.pf.Wait;
import lv.synelor.pf.ui.main.Flow;
import lv.synelor.pf.ui.main.MainActivity;
import lv.synelor.pf.ui.main.effect.EffectPhotoFragment;
import lv.synelor.pf.ui.shared.util.mask.MaskEntity;
import lv.synelor.pf.ui.shared.view.decoration.DecoratableView;
import lv.synelor.vkontakte.VkAuthDialogFragment;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Set by toShare; shareWithComment and the tests read it, so toShare must run first.
     */
    private MainActivity mActivity;
    /**
     * The second built-in mask, left at the centre of the draw area; its centre is used to find it
     * in the saved JPEG.
     */
    private MaskEntity mMask;
    /**
     * The view's mask area taken after the frame is applied; the saved JPEG is this area scaled.
     */
    private Rect mMaskArea;

    /**
     * The share screen for a photo with the second mask of the built-in pack in its middle, framed;
     * with overlap, the fifth mask is put over it there and then sent to the back.
     */
    private SharePhotoFragment toShare(boolean overlap) throws Exception {
        mActivity = Flow.start();
        Flow.pickFromGallery(mActivity, Flow.photo(mActivity, 300, 300));
        DecoratableView image = Flow.crop(mActivity);
        mMask = Flow.addMask(mActivity, 0, 1);
        Rect area = image.getDrawRect();
        // Drags the mask from its own centre to the centre of the draw area.
        Flow.drag(image, mMask.getCenterX(), mMask.getCenterY(), area.centerX(), area.centerY());
        if (overlap) {
            MaskEntity behind = Flow.addMask(mActivity, 0, 4);
            Flow.drag(image, behind.getCenterX(), behind.getCenterY(), area.centerX(), area.centerY());
            // With the fifth mask dragged on top, the centre shows that mask's colour; after
            // send_to_back it must show the second mask's colour instead.
            assertTrue(Flow.near(Flow.render(image).getPixel(area.centerX(), area.centerY()), 0xFF00897B));
            mActivity.findViewById(R.id.send_to_back).performClick();
            assertTrue(Flow.near(Flow.render(image).getPixel(area.centerX(), area.centerY()), 0xFF8E24AA));
        }
        EffectPhotoFragment effects = Flow.toEffects(mActivity);
        // Opens the frames list and picks Square; the wait covers the frame being applied
        // asynchronously.
        effects.getView().findViewById(R.id.frames).performClick();
        Flow.tapPreview(effects, "Square");
        Wait.until("frame", () -> image.getFrame() != null);
        // Copied with new Rect so a later change to the view's own rect can't shift the stored
        // area.
        mMaskArea = new Rect(image.getMaskAreaRect());
        return Flow.toShare(mActivity);
    }

    private static String waitForToast(String text) {
        // Matches on a prefix because the saved-file toast ends with the path, and returns the
        // whole text so callers can read that path.
        Wait.until("toast " + text, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(text));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the service's button, writes the comment and sends. */
    private void shareWithComment(SharePhotoFragment share, int button, String comment) {
        // The service button opens the comment panel; the wait covers it appearing before the text
        // is set.
        share.getView().findViewById(button).performClick();
        EditText text = (EditText) share.getView().findViewById(R.id.comment);
        Wait.until("comment panel", text::isShown);
        text.setText(comment);
        Flow.tap(mActivity, R.string.Send);
    }

    private static long adsShown() {
        // Counts the interstitial calls that Appodeal logged under its tag.
        return ShadowLog.getLogsForTag("Appodeal").stream().filter(item -> item.msg.startsWith("interstitial")).count();
    }

    /**
     * Job 12, and 17: the saved JPEG, named by today's date, shows the frame and the masks in the
     * screen's order; the served config shows an ad after it.
     */
    @Test
    public void saveToDeviceThenAd() throws Exception {
        SharePhotoFragment share = toShare(true);
        // On a device where it is five in the morning, so the hour has one digit.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset sets local time to five o'clock whatever the UTC hour: with utcHour 20, (5 -
        // 20 + 36) % 24 - 12 = 9, and 20 + 9 = 29, which is 05 the next day; with utcHour 3, 38 %
        // 24 - 12 = 2. The + 36 keeps the remainder non-negative, and the offset stays between -12
        // and +11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((5 - utcHour + 36) % 24 - 12) * 3600000, "Early"));
        share.getView().findViewById(R.id.save_phone).performClick();
        String toast = waitForToast("Saved to ");
        // Read before the default zone is restored, so the date matches the zone the save used.
        Calendar today = Calendar.getInstance();
        TimeZone.setDefault(zone);
        File saved = new File(toast.substring("Saved to ".length()));
        assertTrue(saved.getParent().endsWith("Pictures/" + mActivity.getString(R.string.app_name)));
        // Calendar.MONTH counts from zero, hence the + 1; the name must be IMG_, the eight-digit
        // date, an underscore and six digits.
        assertTrue(saved.getName(), saved.getName().matches(String.format(Locale.US, "IMG_%d%02d%02d_\\d{6}\\.jpg",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))));

        Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved));
        // Maps screen coordinates into the JPEG: with a mask area 600 wide and a JPEG 1200 wide,
        // scale is 2, and a mask centre 150 right of the area's left edge lands at x 300.
        float scale = jpeg.getWidth() / (float) mMaskArea.width();
        int maskX = (int) ((mMask.getCenterX() - mMaskArea.left) * scale);
        int maskY = (int) ((mMask.getCenterY() - mMaskArea.top) * scale);
        // The second mask must show at its centre, matching the order that send_to_back set.
        assertTrue(Flow.near(jpeg.getPixel(maskX, maskY), 0xFF8E24AA));
        // A pixel three rows from the top, in the middle of the width, must have the frame's
        // colour.
        assertTrue(Flow.near(jpeg.getPixel(jpeg.getWidth() / 2, 3), 0xFFE91E63));
        // The served config shows one interstitial after the save.
        assertEquals(1, adsShown());

        // Clears the toast so the second wait can't pass on the first save's toast.
        ShadowToast.reset();
        share.getView().findViewById(R.id.save_phone).performClick();
        waitForToast("Saved to ");
        assertEquals("the ad waits for its timeout", 1, adsShown());
    }

    /** Job 13: the Facebook stand-in holds the uploaded photo with the hash-tagged comment. */
    @Test
    public void shareToFacebook() throws Exception {
        SharePhotoFragment share = toShare(false);
        shareWithComment(share, R.id.share_facebook, "Look");
        waitForToast(mActivity.getString(R.string.Shared_fb));

        File[] uploads = new File(mActivity.getFilesDir(), "facebook").listFiles();
        // Exactly two files must be there: a .txt holding the message and an image.
        assertEquals(2, uploads.length);
        for (File upload : uploads) {
            if (upload.getName().endsWith(".txt")) {
                // The " #PhotoFun" hashtag is appended to the typed comment.
                assertEquals("Look #PhotoFun", new String(Files.readAllBytes(upload.toPath()), "UTF-8"));
            } else {
                assertNotNull(BitmapFactory.decodeFile(upload.getPath()));
            }
        }
    }

    /** Job 14: without Instagram a toast says so; with it, the intent carries the image and text. */
    @Test
    public void shareToInstagram() throws Exception {
        SharePhotoFragment share = toShare(false);
        share.getView().findViewById(R.id.share_instagram).performClick();
        // Without the package installed, the tap only shows a toast.
        waitForToast(mActivity.getString(R.string.No_instagram));

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registers the Instagram package with the shadow package manager so the app sees it as
        // installed.
        shadowOf(mActivity.getPackageManager()).installPackage(instagram);
        share.getView().findViewById(R.id.share_instagram).performClick();
        // A one-element array lets the lambda store the found intent; the loop skips other started
        // activities until a SEND intent appears.
        Intent[] sent = new Intent[1];
        Wait.until("instagram", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_SEND.equals(started.getAction())) {
                sent[0] = started;
            }
            return sent[0] != null;
        });
        Intent intent = sent[0];
        assertEquals("com.instagram.android", intent.getPackage());
        // With no comment typed, the text is the hashtag alone.
        assertEquals("#PhotoFun", intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must point at a file path that decodes as an image.
        assertNotNull(BitmapFactory.decodeFile(image.getPath()));
    }

    /**
     * Waits until a child fragment of the given type has its dialog built, then returns the first
     * child of that type; if that child is gone by then, it throws an AssertionError.
     */
    private static <T extends DialogFragment> T dialog(SharePhotoFragment share, Class<T> type) {
        Wait.until(type.getSimpleName(), () -> {
            for (Fragment fragment : share.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment fragment : share.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError();
    }

    /** Hands the dialog's WebView the redirect the sign-in page answers, as the browser would. */
    private static void signIn(DialogFragment dialog) throws Exception {
        // Takes the first WebView in the dialog's window.
        WebView web = Views.find(dialog.getDialog().getWindow().getDecorView(), WebView.class).get(0);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read and handed
        // on.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Passing the target to the WebViewClient lets the dialog see the redirect as it would
        // when the browser loads it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    /** Job 15: no token brings the sign-in; after it the wall post holds the comment and the photo. */
    @Test
    public void shareToVKontakte() throws Exception {
        SharePhotoFragment share = toShare(false);
        shareWithComment(share, R.id.share_vkontakte, "Hello VK");
        signIn(dialog(share, VkAuthDialogFragment.class));
        waitForToast(mActivity.getString(R.string.Shared_vk));

        // Takes the newest wall post; its attachments value is the key of the uploaded photo in
        // the server's photo map.
        List<JsonObject> posts = StubServers.social().wallPosts();
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals("Hello VK #PhotoFun", post.get("message").getAsString());
        byte[] photo = StubServers.social().photos().get(post.get("attachments").getAsString());
        assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));
    }

    /** Job 16: after the sign-in the album is made and the photo committed with the comment. */
    @Test
    public void shareToOdnoklassniki() throws Exception {
        SharePhotoFragment share = toShare(false);
        shareWithComment(share, R.id.share_odnoklassniki, "Hello OK");
        signIn(dialog(share, OkAuthDialogFragment.class));
        waitForToast(mActivity.getString(R.string.Shared_ok));

        // The album name comes from the app's resources, and the committed map must hold the typed
        // comment unchanged, with no hashtag.
        assertTrue(StubServers.social().albums().containsValue(mActivity.getString(R.string.odnoklassniki_album_name)));
        assertTrue(StubServers.social().committed().containsValue("Hello OK"));
    }
}
