/*
 * Compresses or decompresses byte payloads incrementally in one of three modes: none, zlib or
 * gzip. A caller stores bytes with setInput, then calls finish to encode them or decode to decode
 * them; each call clears the capture and records the bytes it produces for getCapturedOutput. The
 * produced bytes also go to the listener through onEncoded or onDecoded. Encoder, decoder and
 * buffers persist between calls until a final flush or reset, and wrapInput and wrapOutput give
 * plain stream wrappers for the same modes.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadCodec extends CodecBase
{

	public static int MODE_NONE = 0;
	public static int MODE_ZLIB = 1;
	public static int MODE_GZIP = 2;

	/**
	 * A mode outside 0 to 2 makes createDecoder and createEncoder return null.
	 */
	public int mode = MODE_NONE;

	private byte[] pendingInput = null;
	private String passphrase = "";

	private CodecListener listener = null;

	private ByteArrayOutputStream buffer = null;
	private OutputStream encoderStream = null;
	private ByteQueueStream inflaterBuffer = null;
	private DecoderStream decoderStream = null;
	private boolean tracing = false;
	private ByteCapture capture = new ByteCapture();
	private HeaderReader headerReader;

	private int level = 4;
	private boolean finished = false;

	public PayloadCodec(Object target, Object listener)
	{
		super(listener);

		// Only the first argument can become the listener; the second goes to the superclass.
		if (target instanceof CodecListener)
		{
			this.listener = (CodecListener)target;
		}
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean value)
	{
		finished = value;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	private DecoderStream createDecoder(InputStream input)
	{
		DecoderStream decoder = null;

		try
		{
			if (mode == MODE_GZIP)
			{
				decoder = new GzipDecoderStream(input);
			}
			else if (mode == MODE_ZLIB)
			{
				decoder = new ZlibDecoderStream(input, false);
				((ZlibDecoderStream)decoder).setVerify(true);
			}
			else if (mode == MODE_NONE)
			{
				decoder = new DecoderStream(input);
			}

			if (decoder != null)
			{
				// The finished flag is copied when the stream is created, so later changes to it
				// do not reach streams that already exist.
				decoder.setFinished(finished);
			}
		}
		catch (IOException e)
		{
			throw new InternalException(e);
		}

		return decoder;
	}

	/**
	 * The header is read here, with the passphrase for gzip, so the returned stream starts at the
	 * payload data.
	 */
	public InputStream wrapInput(InputStream instr) throws InternalException
	{
		DecoderStream decoder = createDecoder(instr);

		if (decoder instanceof GzipDecoderStream)
		{
			try
			{
				((GzipDecoderStream)decoder).readHeader(passphrase);
			}
			catch (IOException e)
			{
				throw new InternalException(e);
			}
		}
		else if (decoder instanceof ZlibDecoderStream)
		{
			try
			{
				((ZlibDecoderStream)decoder).readHeader();
			}
			catch (IOException e)
			{
				throw new InternalException(e);
			}
		}

		return decoder;
	}

	private OutputStream createEncoder(OutputStream output)
	{
		EncoderStream encoder = null;

		if (mode == MODE_GZIP)
		{
			encoder = new GzipEncoderStream(output);
		}
		else if (mode == MODE_ZLIB)
		{
			encoder = new ZlibEncoderStream(output);
		}
		else if (mode == MODE_NONE)
		{
			encoder = new EncoderStream(output);
		}

		if (encoder != null)
		{
			encoder.setFinished(finished);

			encoder.setLevel(level);
		}

		return encoder;
	}
	public OutputStream wrapOutput(OutputStream output) throws InternalException
	{
		return createEncoder(output);
	}

	public void flushOutput(boolean finish) throws InternalException
	{
		try
		{
			// The encoder is created lazily over an in-memory buffer and reused across non-final
			// flushes, so several calls produce one continuous compressed stream.
			if (encoderStream == null)
			{
				if (buffer == null)
				{
					buffer = new ByteArrayOutputStream();
				}

				encoderStream = createEncoder(buffer);
			}

			if ((pendingInput != null) && (pendingInput.length > 0))
			{
				encoderStream.write(pendingInput, 0, pendingInput.length);
				pendingInput = null;
			}

			// Closing the encoder pushes any bytes it still holds into the buffer before the
			// buffer is emitted.
			if (finish)
			{
				encoderStream.flush();
				encoderStream.close();
				encoderStream = null;
			}

			emit(buffer.toByteArray());

			// After a final flush, both encoder and buffer are null, so the next call starts a new
			// stream. Otherwise the buffer is emptied and keeps its encoder.
			if (finish)
			{
				buffer = null;
			}
			else
			{
				buffer.reset();
			}
		}
		catch (IOException e)
		{
			throw new InternalException(e);
		}
	}

	public void inflateAll() throws InternalException
	{
		try
		{
			if (inflaterBuffer == null)
			{
				inflaterBuffer = new ByteQueueStream();
			}

			if (headerReader == null)
			{
				if (PayloadCodec.MODE_GZIP == mode)
				{
					headerReader = new GzipHeaderReader();
				}
				else if ((MODE_ZLIB == mode))
				{
					headerReader = new ZlibHeaderReader();
				}
				else
				{
					headerReader = new HeaderReader();
				}
			}

			// The header is parsed before any data, and consume returns where the payload starts.
			// While the header is incomplete, the input is dropped after consume and the method
			// returns. pendingInput must be non-null on this first pass, since its length is read.
			if (!headerReader.isDone())
			{
				int inputOffset = headerReader.consume(pendingInput, 0, pendingInput.length);

				if (!headerReader.isDone())
				{
					pendingInput = null;
					return;
				}

				inflaterBuffer.append(pendingInput, inputOffset, pendingInput.length);

				pendingInput = null;
			}

			if ((pendingInput != null) && (pendingInput.length > 0))
			{
				inflaterBuffer.append(pendingInput);
				pendingInput = null;
			}

			if (decoderStream == null)
			{
				decoderStream = createDecoder(inflaterBuffer);
				// Streaming and partial reads let the decoder return what is buffered without
				// needing the end of the stream.
				decoderStream.setStreaming(true);
				decoderStream.setAllowPartial(true);
			}

			// A 1 MiB block is allocated on each call. It is read repeatedly while data is
			// available, and feed copies each chunk out of it.
			byte block[] = new byte[1048576];

			while (decoderStream.available() > 0)
			{
				int size = decoderStream.read(block, 0, block.length);

				if (size <= 0) break;

				feed(block, 0, size);
			}

			// Bytes already consumed are dropped from the queue; unread bytes stay for the next
			// call.
			inflaterBuffer.compact();
		}
		catch (IOException e)
		{
			throw new InternalException(e);
		}
	}

	public void reset()
	{
		// Reset sets finished to true, while a new instance starts with false. It closes every
		// stream and ignores close errors.
		finished = true;

		level = 4;
		mode = MODE_NONE;

		if (encoderStream != null)
		{
			try
			{
				encoderStream.close();
			}
			catch (IOException e){};

			encoderStream = null;
		}

		if (buffer != null)
		{
			try
			{
				buffer.close();
			}
			catch (IOException e){};

			buffer = null;
		}

		if (decoderStream != null)
		{
			try
			{
				decoderStream.close();
			}
			catch (IOException e){};

			decoderStream = null;
		}

		if (inflaterBuffer != null)
		{
			try
			{
				inflaterBuffer.close();
			}
			catch (IOException e){};

			inflaterBuffer = null;
		}

		pendingInput = null;
		headerReader = null;

		capture.clear();
		tracing = false;
	}

	public void setInput(byte[] input)
	{
		pendingInput = input;
	}

	public byte[] getInput()
	{
		return pendingInput;
	}

	private void emit(byte[] buffer)
	{
		// Empty output is skipped, so the listener never receives a zero-length array.
		if ((buffer == null) || (buffer.length <= 0)) 
		{
			return;
		}

		if (tracing) 
		{
			capture.append(buffer);
		}

		if (listener != null)
		{
			listener.onEncoded(buffer);
		}
	}

	private void feed(byte[] input, int offset, int length)
	{
		if ((input == null) || (input.length <= 0) || (length <= 0)) 
		{
			return;
		}

		// The block is reused on the next read, so each chunk is copied before it is handed on.
		byte[] buffer = new byte[length];

		System.arraycopy(input, offset, buffer, 0, length);

		if (tracing) 
		{
			capture.append(buffer);
		}

		if (listener != null)
		{
			listener.onDecoded(buffer);
		}
	}

	public byte[] getCapturedOutput()
	{
		return capture.toByteArray();
	}

	public void finish()
	{
		try
		{
			// Tracing stays on only for this call, and the finally block turns it off even when
			// the flush throws.
			tracing = true;
			capture.clear();
			flushOutput(true);
		}
		finally
		{
			tracing = false;
		}
	}

	public void decode()
	{
		try
		{
			tracing = true;
			capture.clear();
			inflateAll();
		}
		finally
		{
			tracing = false;
		}
	}

}
