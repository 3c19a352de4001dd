/*
 * Reads a file handle through a CipherStream built from a fixed key string and returns the
 * processed bytes as an array.
 */
package app.arabic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import com.badlogic.gdx.files.FileHandle;

public abstract class StreamCodec 
{
	public static byte[] decodeStream(FileHandle dataSource) 
								throws IOException, GeneralSecurityException 
	{
	    InputStream inStream = dataSource.read();
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    
	    // The byte count passed to the cipher is what available() reports on the freshly opened
	    // stream.
	    int available = inStream.available();
	    
	    CipherStream stream = new CipherStream("YOUR_ASSET_KEY");
	    stream.process(available, inStream, baos);
	    baos.flush();
		byte[] result = baos.toByteArray();
		baos.close();
	    return result;
	}

}
