package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads one file of the phone through JSR-75. The path is a file URL such as
 * file:///phone/PushMail/a.txt; the mode is a Connector mode.
 */
public final class ResourceReader {
    private FileConnection connection;

    /**
     * False when the file can't be opened or does not exist.
     */
    public final boolean open(String path, int mode) {
        try {
            this.connection = (FileConnection) Connector.open(path, mode);
            return this.connection.exists() && !this.connection.isDirectory();
        } catch (Exception e) {
            return false;
        }
    }

    public final long getLength() {
        try {
            return this.connection.fileSize();
        } catch (IOException e) {
            return -1L;
        }
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public final byte[] readAll() {
        InputStream in = null;
        try {
            in = this.connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Safe to call after a failed open.
     */
    public final void close() {
        if(this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {
            }

            this.connection = null;
        }
    }
}
