/*
 * Mutable holder for a connection's id, status, timestamp and two text buffers. The constructor
 * calls reset, so a new object starts with id and status at -1, timestamp 0 and both buffers
 * cleared.
 */
package IxroLia;

public class ConnectionState implements Cloneable {

	private long id;
	private TextBuffer buffer1 = new TextBuffer();
	private int status;
	private TextBuffer buffer2 = new TextBuffer();
	private long timestamp;

	public ConnectionState() {
		reset();
	}

	public void reset() {
		this.id = -1;
		this.status = -1;
		this.timestamp = 0;
		this.buffer1.clear();
		this.buffer2.clear();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBuffer1() {
		return buffer1.get();
	}

	public void setBuffer1(String buffer1) {
		this.buffer1.set(buffer1);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBuffer2() {
		return buffer2.get();
	}

	public void setBuffer2(String buffer2) {
		this.buffer2.set(buffer2);
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ConnectionState copy = (ConnectionState) super.clone();
		// super.clone copies the buffer references, so the copy gets its own buffers before the
		// text is copied in. Sharing them would let a set on one object change the other.
		copy.buffer1 = new TextBuffer();
		copy.buffer2 = new TextBuffer();
		copy.setBuffer1(getBuffer1());
		copy.setBuffer2(getBuffer2());
		return copy;
	}
}
