/*
 * Names the two member states that a selection can ask for.
 */
package IxroLia;

/**
 * The state of a replica-set member that can be chosen.
 */
enum MemberRole
{
	PRIMARY,
	SECONDARY
}
