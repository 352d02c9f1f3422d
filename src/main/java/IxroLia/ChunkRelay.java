package IxroLia;

/**
 * A component that takes the data chunks of its own codec and turns them into its data events.
 */
public interface ChunkRelay extends ChunkListener {
}
