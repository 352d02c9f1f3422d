/*
 * Returns its first argument unchanged, or null when no arguments are given.
 */
package IxroLia;

class MinFunction extends BuiltinFunction
{
	public MinFunction(boolean countAll)
	{
		super("MIN", -99, countAll);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		return null == args || args.length <= 0 ?
				null :
				args[0];
	}
}
