package IxroLia;

/**
 * Collects the bytes a codec emits during one finish or decode call.
 */
public class ByteCapture extends ByteBuilder
{
}
