/*
 * Wraps a stream, skips a given number of bytes when built, then serves at most a given number of
 * single bytes, with -1 meaning no limit. A failed or short skip is remembered and thrown from
 * every read.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends InputStream
{
	private InputStream source;
	private long remaining;
	private IOException skipError = null;
	private boolean closeSource = true;

	LimitedInputStream(InputStream source, long skipFirst, long length, boolean closeSource){
		this.source = source;
		try
		{
			if(source.skip(skipFirst) != skipFirst)
				skipError = new IOException();
		}
		catch(IOException skipError)
		{
			this.skipError = skipError;
		}
		this.remaining = length;
		this.closeSource = closeSource;
	}

	@Override
	public int read() throws IOException
	{
		if(this.skipError != null)
			throw this.skipError;
		if(this.remaining == -1){
			return this.source.read();
		}
		if(this.remaining > 0){
			this.remaining--;
			return this.source.read();
		}
		return -1;
	}

	@Override
	public void close() throws IOException
	{
		// With closeSource false the wrapped stream stays open for its owner.
		if(this.closeSource)
			this.source.close();
	}
}
