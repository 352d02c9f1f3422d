/*
 * Plain holder whose two fields start as empty objects rather than null.
 */
package IxroLia;

/**
 * A CMS ContentInfo: the content type and the content (a SignedData for 1.2.840.113549.1.7.2).
 */
public class ContentInfo
{
	public ObjectId contentType = new ObjectId();
	public AsnObject content = new AsnObject();
}
