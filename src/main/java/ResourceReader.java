/*
 * Reads a whole classpath resource and decodes it as UTF-8 text, and quietly closes streams that a
 * failed read left open.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class ResourceReader {
    static boolean enabled = true;

    /**
     * Copies the stream in 2 KB chunks until read returns 0 or -1, then decodes the bytes as
     * UTF-8. A missing resource gives a null stream whose read throws, so content stays null. Any
     * read failure likewise returns null.
     */
    static String readResourceAsString(String resourceName) {
        String content = null;
        InputStream resourceStream = "".getClass().getResourceAsStream(resourceName);
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteArrayOut);
        byte[] buffer = new byte[2048];
        try {
            int bytesRead;
            while ((bytesRead = resourceStream.read(buffer)) > 0) {
                dataOut.write(buffer, 0, bytesRead);
            }
            content = new String(byteArrayOut.toByteArray(), "UTF-8");
            resourceStream.close();
            dataOut.close();
            byteArrayOut.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ResourceReader.closeStream(resourceStream);
        }
        return content;
    }

    /** Closes a resource stream that a failed read left open. A missing (null) stream is passed over. */
    static void closeStream(InputStream stream) {
        try {
            stream.close();
        }
        catch (Exception ex) {
            // empty catch block
        }
    }
}
