/*
 * Stand-in for the glnk SDK's player: once its data source is logged in it shows a plain
 * changing picture, one frame a second, reports the data rate, plays remote files by position and
 * records the frames (JPEG after JPEG) into <record dir>/<gid>_<ms>.mp4.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GlnkPlayer {
    private static String recordDir = ".";
    private final Handler main = new Handler(Looper.getMainLooper());
    private GlnkDataSource dataSource;
    private AViewRenderer renderer;
    private volatile Bitmap frame;
    private int tick;
    volatile boolean started;
    private volatile boolean paused, framesFlowing;
    private volatile int position, duration;
    volatile OutputStream recording;

    /** Stand-in only: where toggleRecordVideo writes. */
    public static void setRecordDir(String dir) {
        recordDir = dir;
    }

    public void prepare() {
    }

    public void setDataSource(GlnkDataSource source) {
        dataSource = source;
        source.player = this;
    }

    public GlnkDataSource getDataSource() {
        return dataSource;
    }

    public void setDisplay(VideoRenderer renderer) {
        this.renderer = (AViewRenderer) renderer;
    }

    /** 1 plays a remote file; the data source decides what is played. */
    public void setPlayerType(int type) {
    }

    public void start() {
        started = true;
        dataSource.connect();
    }

    void startFrames() {
        framesFlowing = true;
        main.post(this::nextFrame);
    }

    private void nextFrame() {
        if (!started) return;
        if (!paused) {
            tick++;
            Bitmap b = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.HSVToColor(new float[]{(tick * 40) % 360, 0.6f, 0.8f}));
            frame = b;
            if (renderer != null) renderer.render(b);
            dataSource.listener().onDataRate(40 * 1024 + tick % 7 * 1024);
            writeFrame(b);
            if (duration > 0) {
                position += 1000;
                if (position >= duration) {
                    dataSource.listener().onRemoteFileEOF();
                    return;
                }
            }
        }
        main.postDelayed(this::nextFrame, 1000);
    }

    void openRemote(int durationMs) {
        duration = durationMs;
        position = 0;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public boolean isPlaying() {
        return started && framesFlowing && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /** Jumps to this percentage of the remote file. */
    public void seekTo(int percent) {
        position = duration * percent / 100;
    }

    public void setMicrophoneMute(boolean mute) {
    }

    public void setSpeakerMute(boolean mute) {
    }

    public void toggleRecordVideo() {
        if (recording != null) {
            closeRecording();
            return;
        }
        try {
            new File(recordDir).mkdirs();
            recording = new FileOutputStream(new File(recordDir, dataSource.gid() + "_" + System.currentTimeMillis() + ".mp4"));
            if (frame != null) writeFrame(frame);
        } catch (IOException e) {
            recording = null;
        }
    }

    private void writeFrame(Bitmap b) {
        OutputStream out = recording;
        if (out != null) b.compress(Bitmap.CompressFormat.JPEG, 80, out);
    }

    void closeRecording() {
        OutputStream out = recording;
        recording = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void stop() {
        started = false;
        framesFlowing = false;
        dataSource.close();
    }

    public void release() {
        stop();
    }
}
