// Stand-in for the 3DSpace host API, not the product: MQL, in the three forms the project uses, on the in-memory Store:
// print bus ID select S... dump, print type T select derived dump, and print path ID select S... dump.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;

public class MqlUtil {
	public static String mqlCommand(Context context, String command, String[] args) throws FrameworkException {
		String[] words = command.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (words[i].matches("\\$\\d+")) {
				words[i] = args[Integer.parseInt(words[i].substring(1)) - 1];
			}
		}
		int last = words.length - 1;
		if (last >= 5 && words[0].equals("print") && words[3].equals("select") && words[last].equals("dump")) {
			List<String> selects = Arrays.asList(words).subList(4, last);
			List<String> values = new ArrayList<>();
			switch (words[1]) {
			case "bus":
				Store.object(words[2]);
				selects.forEach(s -> values.addAll(Store.select(words[2], s)));
				return String.join(",", values);
			case "path":
				for (String s : selects) {
					values.addAll(Store.selectOnPath(words[2], s));
				}
				return String.join(",", values);
			case "type":
				if (selects.equals(List.of("derived"))) {
					return Store.parentType(words[2]);
				}
			}
		}
		throw new FrameworkException("Unknown MQL command: " + String.join(" ", words));
	}
}
