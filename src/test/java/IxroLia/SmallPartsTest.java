/*
 * Checks three small helpers: ConnectionState's clone and reset, ServiceEndpoint's path joining
 * and matching, and LimitedInputStream's skip, limit and close behaviour.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SmallPartsTest
{
	@Test
	void connectionStateResetsAndClonesIndependently() throws Exception
	{
		ConnectionState s = new ConnectionState();
		s.setId(7);
		s.setStatus(2);
		s.setBuffer1("root");
		// The clone must not share buffer1 with the original; changing it on t leaves s unchanged.
		ConnectionState t = (ConnectionState) s.clone();
		t.setBuffer1("x");
		assertEquals("root", s.getBuffer1());
		assertEquals("x", t.getBuffer1());
		assertEquals(7, t.getId());
		s.reset();
		// reset puts id and status at -1, timestamp at 0 and both buffers at "".
		assertEquals(-1, s.getId());
		assertEquals(-1, s.getStatus());
		assertEquals(0, s.getTimestamp());
		assertEquals("", s.getBuffer1());
		assertEquals("", s.getBuffer2());
	}

	@Test
	void serviceEndpointBuildsAndMatchesPaths()
	{
		ServiceEndpoint e = new ServiceEndpoint("svc", "/data", "/api");
		assertEquals("svc:/data", e.hostAndPath);
		// Base "/api" and path "/data" are joined with one more "/", giving a double slash.
		assertEquals("/api//data", e.getFullPath());
		// matches ignores case and accepts hostAndPath, the path alone or the full path.
		assertTrue(e.matches("SVC:/DATA"));
		assertTrue(e.matches("/Data"));
		assertTrue(e.matches("/API//DATA"));
		assertFalse(e.matches("other"));
		// A base that already ends in "/" gets no extra slash.
		assertEquals("/api/data", new ServiceEndpoint("", "data", "/api/").getFullPath());
		assertEquals("data", new ServiceEndpoint("data").getFullPath());
		e.setPath("x");
		assertEquals("svc:x", e.hostAndPath);
		e.setHost("");
		// With an empty host, hostAndPath is just the path, without the colon.
		assertEquals("x", e.hostAndPath);
	}

	@Test
	void limitedInputStreamSkipsAndLimits() throws IOException
	{
		byte[] digits = "0123456789".getBytes(StandardCharsets.US_ASCII);
		// Arguments are source, bytes to skip, byte limit and whether close closes the source;
		// skip 2 then read 5 gives "23456".
		LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(digits), 2, 5, false);
		assertEquals("23456", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		assertEquals(-1, in.read());
		in = new LimitedInputStream(new ByteArrayInputStream(digits), 7, -1, true);
		assertEquals("789", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
	}

	@Test
	void limitedInputStreamKeepsTheSkipErrorAndTheSource() throws IOException
	{
		// Skipping 5 bytes of a 3-byte source fails on the first read, and later reads keep
		// failing.
		LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[3]), 5, 1, true);
		assertThrows(IOException.class, in::read);
		assertThrows(IOException.class, in::read);
		boolean[] closed = new boolean[1];
		InputStream source = new ByteArrayInputStream(new byte[3])
		{
			@Override
			public void close()
			{
				closed[0] = true;
			}
		};
		// With the last argument false, close leaves the source open.
		new LimitedInputStream(source, 0, 1, false).close();
		assertFalse(closed[0]);
		new LimitedInputStream(source, 0, 1, true).close();
		assertTrue(closed[0]);
	}
}
