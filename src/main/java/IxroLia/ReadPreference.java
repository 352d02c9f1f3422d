/*
 * The read preference modes by which a connection picks a replica-set member.
 */
package IxroLia;

/**
 * Which replica-set member a connection goes to.
 */
enum ReadPreference
{
	Primary,
	Secondary,
	PrimaryPreferred,
	SecondaryPreferred,
	Nearest
}
