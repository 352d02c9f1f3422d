package IxroLia;

/**
 * A data provider. A caller of the library implements it; ReplicaSetProvider extends it.
 */
public interface Provider
{
}
