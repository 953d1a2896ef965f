/*
 * Turns pack XML text into a Packs object with XStream and then passes it to PackPostUpdate.
 * PackPostUpdate cuts each price above one cent by a cent, for example 1.99 becomes 1.98, and
 * builds purchase dialog names from three string resources. The injected Context must be present
 * before parse runs, because it supplies those format strings.
 */
package com.renlevel.jobqa.parsers;

import android.content.Context;

import com.renlevel.jobqa.R;
import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Packs;
import com.google.inject.Inject;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;

public class PacksParser implements Parser<Packs> {
	@Inject
	private Context context;
	
	public Packs parse(String input) {
		XStream stream = new XStream() {

			@SuppressWarnings("rawtypes")
			protected MapperWrapper wrapMapper(MapperWrapper next) {
				return new MapperWrapper(next) {

					@Override
					public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn, String fieldName) {
						boolean result = false;
						if ("pack".equalsIgnoreCase(fieldName)) {
							result = super.shouldSerializeMember(definedIn, fieldName);
						} else if (definedIn != Object.class) {
							result = super.shouldSerializeMember(definedIn, fieldName);
						} else {
							result = false;
						}

						return result;
					}

				};
			}
		};

		// The type permissions are reset first, so only null, primitives and the listed classes
		// are accepted. XStream throws on any other type named in the input.
		stream.addPermission(NoTypePermission.NONE);
		stream.addPermission(NullPermission.NULL);
		stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		stream.allowTypes(new Class[] { Packs.class, Pack.class, String.class, ArrayList.class });
		stream.processAnnotations(new Class[] { Packs.class, Pack.class });
		Packs result = (Packs) stream.fromXML(input);

        // Now handle the post update requirements
        PackPostUpdate.postUpdate(result,context.getString(R.string.price_format_string),context.getString(R.string.price_with_only_and_count_format_string),context.getString(R.string.price_and_count_format_string));

		return result;
	}

}
