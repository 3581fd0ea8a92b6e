package biz.source_code.miniTemplator;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the MiniTemplator template engine (its served artifact has another API): a small
 * engine written here that fills ${variables} and repeats blocks marked
 * <!-- $BeginBlock name --> ... <!-- $EndBlock name -->. addBlock adds one instance of a block with
 * the variables as they are then, holding the instances of its inner blocks added since; the output
 * is the template with every added block instance in place.
 */
public class MiniTemplator {

	public static class TemplateSpecification {
		public Charset charset;
		public String templateText;
	}

	public static class TemplateSyntaxException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public TemplateSyntaxException(String message) {
			super(message);
		}
	}

	public static class VariableNotDefinedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public VariableNotDefinedException(String name) {
			super("Variable \"" + name + "\" not defined in template.");
		}
	}

	public static class BlockNotDefinedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public BlockNotDefinedException(String name) {
			super("Block \"" + name + "\" not defined in template.");
		}
	}

	private static final Pattern TOKEN = Pattern.compile(
			"\\$\\{([A-Za-z0-9_.]+)\\}|<!--\\s*\\$(BeginBlock|EndBlock)\\s+([A-Za-z0-9_]+)\\s*-->");

	/** A parsed block: its parts are text (String), variables (Var) and inner blocks (Block). */
	static class Block {
		final String name;
		final List<Object> parts = new ArrayList<Object>();

		Block(String name) {
			this.name = name;
		}
	}

	static class Var {
		final String name;

		Var(String name) {
			this.name = name;
		}
	}

	static class Parsed {
		final Block main = new Block(null);
		final Map<String, Block> blocks = new HashMap<String, Block>();
		final java.util.Set<String> variables = new java.util.HashSet<String>();
	}

	private final Parsed parsed;
	private final Map<String, String> values = new HashMap<String, String>();
	private final Map<Block, StringBuilder> instances = new HashMap<Block, StringBuilder>();

	MiniTemplator(Parsed parsed) {
		this.parsed = parsed;
	}

	static Parsed parse(String text) {
		Parsed parsed = new Parsed();
		List<Block> stack = new ArrayList<Block>();
		stack.add(parsed.main);
		Matcher m = TOKEN.matcher(text);
		int pos = 0;
		while (m.find()) {
			Block current = stack.get(stack.size() - 1);
			current.parts.add(text.substring(pos, m.start()));
			pos = m.end();
			if (m.group(1) != null) {
				current.parts.add(new Var(m.group(1)));
				parsed.variables.add(m.group(1));
			} else if ("BeginBlock".equals(m.group(2))) {
				Block block = new Block(m.group(3));
				if (parsed.blocks.put(block.name, block) != null) {
					throw new TemplateSyntaxException("Block \"" + block.name + "\" defined twice.");
				}
				current.parts.add(block);
				stack.add(block);
			} else {
				if (current == parsed.main || !current.name.equals(m.group(3))) {
					throw new TemplateSyntaxException("Unexpected $EndBlock " + m.group(3) + ".");
				}
				stack.remove(stack.size() - 1);
			}
		}
		if (stack.size() > 1) {
			throw new TemplateSyntaxException("Missing $EndBlock for block " + stack.get(stack.size() - 1).name + ".");
		}
		parsed.main.parts.add(text.substring(pos));
		return parsed;
	}

	public void setVariable(String name, String value) {
		setVariable(name, value, false);
	}

	public void setVariable(String name, String value, boolean isOptional) {
		if (!parsed.variables.contains(name)) {
			if (isOptional) {
				return;
			}
			throw new VariableNotDefinedException(name);
		}
		values.put(name, value == null ? "" : value);
	}

	public void addBlock(String name) {
		Block block = parsed.blocks.get(name);
		if (block == null) {
			throw new BlockNotDefinedException(name);
		}
		StringBuilder sb = instances.get(block);
		if (sb == null) {
			sb = new StringBuilder();
			instances.put(block, sb);
		}
		render(block, sb);
	}

	/** Renders a block with the current variables and the added instances of its inner blocks, which it takes. */
	private void render(Block block, StringBuilder out) {
		for (Object part : block.parts) {
			if (part instanceof String) {
				out.append((String) part);
			} else if (part instanceof Var) {
				String value = values.get(((Var) part).name);
				out.append(value == null ? "" : value);
			} else {
				StringBuilder inner = instances.remove(part);
				if (inner != null) {
					out.append(inner);
				}
			}
		}
	}

	public String generateOutput() {
		StringBuilder out = new StringBuilder();
		Map<Block, StringBuilder> added = new HashMap<Block, StringBuilder>(instances);
		render(parsed.main, out);
		instances.putAll(added);
		return out.toString();
	}
}
