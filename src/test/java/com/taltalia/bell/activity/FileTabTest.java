/*
 * Exercises the file tab of the main screen and the viewer and player it opens. fileTab writes
 * three backdated files (two pictures in the GID1 folder and one video) and then switches to the
 * tab. The tests read the grid's wrapped adapter for per-file state, and convert file indexes to
 * grid positions with gridPosition, because the sticky-header grid adds header and padding cells.
 * Sharing tests register a fake receiver with handles, so that share and view Intents resolve. The
 * shared main field is replaced by each fileTab call.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taltalia.bell.AppTestCase;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.FileItem;
import com.tantos.vhOme.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileTabTest extends AppTestCase {
    /**
     * Set by fileTab. The edit-mode test later points it at a second activity built by hand.
     */
    private MainTabActivity main;
    private File older, newer, video;

    /**
     * Writes a five-byte file, creating its folder if needed, and backdates its modification time
     * by age milliseconds. That time orders the files and places them under a day header.
     */
    private File file(String path, long age) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    private void fileTab() throws Exception {
        BellApplication bell = (BellApplication) app;
        // Ages: older is two days back, newer one minute back and video one second back. Newest
        // first gives video, newer, older, with the first two under today's header and older alone
        // under its own day.
        older = file(bell.getImagePath() + "GID1/old.jpeg", 2 * 86400000L);
        newer = file(bell.getImagePath() + "GID1/new.jpeg", 60000);
        video = file(bell.getVideoPath() + "GID1_1.mp4", 1000);
        main = open(MainTabActivity.class, new Intent());
        main.findViewById(R.id.iv_file).performClick();
        settle();
    }

    private StickyGridHeadersGridView grid() {
        return main.findViewById(R.id.file_grid);
    }

    private ListAdapter files() {
        return ((StickyGridHeadersBaseAdapterWrapper) grid().getAdapter()).getWrappedAdapter();
    }

    /** The grid position of the k-th file when the first day holds `first` files, 3 columns. */
    private int gridPosition(int k, int first) {
        return k < first ? 3 + k : 3 + ((first + 2) / 3) * 3 + 3 + (k - first);
    }

    private View cell(int k) {
        // Builds a fresh cell for file index k, not grid position k, so the checks read the
        // adapter's current state for that file.
        return files().getView(k, null, grid());
    }

    /**
     * Registers one outside activity for the action with the three MIME types the tests send, so
     * that share and view Intents find a target.
     */
    private void handles(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Receiver";
        // The shadow package manager matches on the whole Intent, so each type needs its own
        // entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType("image/jpeg"), info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType("*/*"), info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).setType("video/mp4"), info);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tv_app_title_text)).getText().toString();
    }

    /**
     * Files come newest first. Only the video cell shows the video mark. The reload after
     * switching tabs picks up a file written in between.
     */
    @Test
    public void theGridListsTheFilesNewestFirstByDay() throws Exception {
        fileTab();
        assertEquals(3, files().getCount());
        assertEquals(video.getPath(), ((FileItem) files().getItem(0)).getPath());
        assertEquals(older.getPath(), ((FileItem) files().getItem(2)).getPath());
        BaseAdapter days = (BaseAdapter) files();
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.iv_video_mark).getVisibility());
        assertEquals(View.GONE, cell(1).findViewById(R.id.iv_video_mark).getVisibility());
        // One header row and one padded row for today's two files, then the same again for the
        // older day: 3 + 3 + 3 + 3 = 12 cells.
        assertEquals(3 + 3 + 3 + 3, grid().getAdapter().getCount());
        assertNotEquals(days.getItemId(0), -1);

        // An age of 0 makes this the newest file. Switching to the device tab and back makes the
        // file tab list the folder again, so the count rises to 4.
        file(((BellApplication) app).getImagePath() + "GID1/newest.jpeg", 0);
        main.findViewById(R.id.iv_device).performClick();
        idle(10);
        main.findViewById(R.id.iv_file).performClick();
        settle();
        assertEquals(4, files().getCount());
    }

    /**
     * The title counts checked files in edit mode. A long press enters edit mode with the pressed
     * file checked. Share, save and delete act on the checked set.
     */
    @Test
    public void editModeChecksSharesSavesAndDeletesFiles() throws Exception {
        fileTab();
        grid().performItemClick(null, 0, 0);
        // Position 4 is the file at index 1 (newer), so edit mode opens with one file checked and
        // the tab menu swapped for the edit bar.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, gridPosition(1, 2), 0);
        assertEquals(View.GONE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_edit_info).getVisibility());
        assertEquals("Files(1)", title());
        cell(0).performClick();
        assertEquals("Files(2)", title());
        assertTrue(cell(0).findViewById(R.id.iv_check).isSelected());
        cell(0).performClick();
        assertFalse(cell(0).findViewById(R.id.iv_check).isSelected());
        // Select-all toggles: the first press checks all three files and the second clears them
        // all.
        main.findViewById(R.id.iv_all_select_file).performClick();
        assertEquals("Files(3)", title());
        main.findViewById(R.id.iv_all_select_file).performClick();
        assertEquals("Files(0)", title());

        handles(Intent.ACTION_SEND);
        handles(Intent.ACTION_SEND_MULTIPLE);
        cell(1).performClick();
        main.findViewById(R.id.iv_file_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        cell(0).performClick();
        main.findViewById(R.id.iv_file_share).performClick();
        share = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("*/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        main.findViewById(R.id.iv_file_save).performClick();
        settle();
        assertEquals(app.getString(R.string.DM_Device_Save), ShadowToast.getTextOfLatestToast());
        // One insert into the content resolver is made for each checked file.
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());

        cell(0).performClick();
        // The assertions below show that only the video is deleted, so at this point the selection
        // holds the video alone.
        main.findViewById(R.id.iv_file_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(video.exists());
        assertTrue(newer.exists() && older.exists());
        assertEquals(2, files().getCount());

        main.findViewById(R.id.iv_file_eidt_cancel).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_edit_info).getVisibility());

        // Saving, then leaving the app before the result is in: an error that reaches RxJava's
        // handler would end the app on a phone.
        List<Throwable> crashes = new ArrayList<>();
        // The handler collects errors instead of letting them escape, so the test can assert
        // afterwards that none arrived.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        org.robolectric.android.controller.ActivityController<MainTabActivity> leaving = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = leaving.get();
        main.findViewById(R.id.iv_file).performClick();
        settle();
        main.findViewById(R.id.iv_file_edit).performClick();
        cell(0).performClick();
        main.findViewById(R.id.iv_file_save).performClick();
        // The activity is torn down before settle lets the save finish. Any late error would then
        // reach the collecting handler.
        leaving.pause().stop().destroy();
        settle();
        assertEquals("[]", crashes.toString());
    }

    /**
     * In edit mode with nothing checked, share and delete start nothing and show no dialog.
     * Choosing the negative button on the delete dialog keeps the file.
     */
    @Test
    public void nothingCheckedOrACancelledDeleteChangesNothing() throws Exception {
        fileTab();
        main.findViewById(R.id.iv_file_edit).performClick();
        main.findViewById(R.id.iv_file_share).performClick();
        main.findViewById(R.id.iv_file_delete).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(null, ShadowDialog.getLatestDialog());
        cell(0).performClick();
        main.findViewById(R.id.iv_file_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(video.exists());
        assertEquals(3, files().getCount());
    }

    /**
     * The viewer opens at the tapped file. Its indicator counts from 1, and its share, save and
     * delete act on the page shown. After a delete it finishes with result code 200.
     */
    @Test
    public void theViewerShowsSharesSavesAndDeletesTheShownFile() throws Exception {
        fileTab();
        grid().performItemClick(null, gridPosition(1, 2), 0);
        Intent view = nextStarted();
        // Grid position 4 is file index 1, so the viewer starts on the second of three and shows
        // "2/3".
        assertEquals(1, view.getIntExtra("image_index", -1));
        ImagePagerActivity viewer = open(ImagePagerActivity.class, view);
        TextView indicator = viewer.findViewById(R.id.indicator);
        assertEquals("2/3", indicator.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2, false);
        assertEquals("3/3", indicator.getText().toString());

        // toggleBars hides the title and edit bars on one call and shows them again on the next.
        viewer.toggleBars();
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_title).getVisibility());
        viewer.toggleBars();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_edit).getVisibility());

        handles(Intent.ACTION_SEND);
        viewer.findViewById(R.id.iv_file_share).performClick();
        Intent share = nextStarted();
        // Page 2 is the oldest file, so the shared stream ends in old.jpeg.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("old.jpeg"));
        viewer.findViewById(R.id.iv_file_save).performClick();
        idle(10);
        assertEquals(app.getString(R.string.DM_Device_Save), ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.iv_file_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(older.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(200, shadowOf(viewer).getResultCode());
    }

    /**
     * A one-item list holding the video shows the play overlay and opens PlayVideoActvity. On a
     * playback error, the player finishes with a toast unless some activity can view the URI, in
     * which case it hands the URI on.
     */
    @Test
    public void aVideoPlaysAndOneThatCannotIsHandedOn() throws Exception {
        fileTab();
        List<FileItem> items = new ArrayList<>();
        items.add(new FileItem(video.getPath(), 1));
        ImagePagerActivity viewer = open(ImagePagerActivity.class, new Intent().putExtra("image_urls", (Serializable) items).putExtra("image_index", 0));
        idle(100);
        View play = viewer.findViewById(R.id.iv_video_bg);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent watch = nextStarted();
        assertEquals(PlayVideoActvity.class.getName(), watch.getComponent().getClassName());
        assertEquals("1/1", watch.getStringExtra("num"));

        Uri uri = watch.getParcelableExtra("uri");
        org.robolectric.android.controller.ActivityController<PlayVideoActvity> player = Robolectric.buildActivity(PlayVideoActvity.class, watch).setup();
        android.widget.VideoView screen = player.get().findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(screen).getVideoURIString());
        assertTrue(screen.isPlaying());
        screen.seekTo(9000);
        player.pause();
        player.resume();
        // Each pause and resume of the activity leaves the position 1500 ms behind the last seek:
        // 9000 becomes 7500, and 12000 becomes 10500 even while paused.
        assertEquals(7500, screen.getCurrentPosition());
        assertTrue(screen.isPlaying());
        screen.seekTo(12000);
        screen.pause();
        player.pause();
        player.resume();
        assertEquals(10500, screen.getCurrentPosition());
        player.recreate();
        // A recreate rewinds by the same 1500 ms, from 10500 to 9000.
        assertEquals(9000, ((android.widget.VideoView) player.get().findViewById(R.id.videoView)).getCurrentPosition());

        PlayVideoActvity broken = Robolectric.buildActivity(PlayVideoActvity.class, watch).setup().get();
        shadowOf((android.widget.VideoView) broken.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        idle(10);
        assertTrue(broken.isFinishing());
        assertEquals(app.getString(R.string.FM_not_support_this_video), ShadowToast.getTextOfLatestToast());
        handles(Intent.ACTION_VIEW);
        // The resolve info registered by handles for the bare video/mp4 type is registered again
        // for the Intent that carries the URI as well, because that exact Intent is what the
        // player asks about.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"),
                app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW).setType("video/mp4"), 0).get(0));
        PlayVideoActvity handing = Robolectric.buildActivity(PlayVideoActvity.class, watch).setup().get();
        shadowOf((android.widget.VideoView) handing.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        Intent handedOn = shadowOf(handing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals(uri, handedOn.getData());
    }
}
