package biz.source_code.miniTemplator;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MiniTemplator's cache (see {@link MiniTemplator}): it parses each template text once
 * and hands out a fresh, empty MiniTemplator on every call.
 */
public class MiniTemplatorCache {
	private final Map<String, MiniTemplator.Parsed> cache = new HashMap<String, MiniTemplator.Parsed>();

	public synchronized MiniTemplator get(MiniTemplator.TemplateSpecification spec) {
		MiniTemplator.Parsed parsed = cache.get(spec.templateText);
		if (parsed == null) {
			parsed = MiniTemplator.parse(spec.templateText);
			cache.put(spec.templateText, parsed);
		}
		return new MiniTemplator(parsed);
	}
}
