/*
 * Fills a MiniTemplator from annotated objects: fields marked @MTValue become template variables
 * or, for object-typed values, recurse into the referenced object or into each list element. The
 * block names in the class's @MTBlocks are added after all fields.
 */
package com.midero.uplus.webview.minitemplate;

import biz.source_code.miniTemplator.MiniTemplator;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 按 @MTValue、@MTBlocks 注解把对象填入模板
 */
public class MTAnnotionUtils {

	/**
	 * 先设置对象的模板变量，再添加对象类上声明的块（内层块先于外层块添加）
	 */
	public static void appendMT(MiniTemplator mt, Object obj) throws IllegalAccessException {
		if (obj == null) {
			return;
		}
		// Only fields declared by the object's own class are read, not inherited ones.
		for (Field field : obj.getClass().getDeclaredFields()) {
			MTValue mtValue = field.getAnnotation(MTValue.class);
			if (mtValue == null) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(obj);
			if (mtValue.type() == MTValue.MTValueType.OBJ) {
				// 列表中每个对象各添加一次自己的块
				if (value instanceof List) {
					for (Object item : (List<?>) value) {
						appendMT(mt, item);
					}
				} else {
					appendMT(mt, value);
				}
			} else {
				// An empty annotation name falls back to the field name, and a null value is set
				// as an empty string.
				String name = mtValue.name().length() == 0 ? field.getName() : mtValue.name();
				mt.setVariable(name, value == null ? "" : String.valueOf(value), mtValue.ignoreIfNotExist());
			}
		}
		MTBlocks mtBlocks = obj.getClass().getAnnotation(MTBlocks.class);
		if (mtBlocks != null) {
			for (String block : mtBlocks.value()) {
				mt.addBlock(block);
			}
		}
	}
}
