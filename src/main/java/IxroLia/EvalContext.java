package IxroLia;

/**
 * The context a SQL engine function is evaluated in. The functions here read nothing from it.
 */

public class EvalContext {
}
