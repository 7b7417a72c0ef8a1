package au.jallemex.app.Utils;

import java.io.File;

/**
 * Voice messages recorded on the message screens: a sent recording's file is deleted.
 */
public class AudioRecorder {

    public void deleteRecording(String path) {
        if (path != null)
            new File(path).delete();
    }
}
