// Stand-in for the obfuscated file helpers of an outside library (class p.a.a.a.b): h copies a stream into
// a file, handing on to commons-io's FileUtils.copyInputStreamToFile.
package p.a.a.a;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class b {

    public static void h(InputStream source, File destination) throws IOException {
        FileUtils.copyInputStreamToFile(source, destination);
    }
}
