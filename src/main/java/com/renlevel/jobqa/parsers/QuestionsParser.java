/*
 * Turns question XML into a Questions object with XStream, set up the same way as PacksParser but
 * with no post-processing and no Context.
 */
package com.renlevel.jobqa.parsers;

import com.renlevel.jobqa.model.Question;
import com.renlevel.jobqa.model.Questions;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;

public class QuestionsParser implements Parser<Questions> {
	public Questions parse(String input) {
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

		// The permissions are reset so that only null, primitives and the four listed classes can
		// be created. XStream throws on any other type named in the input.
		stream.addPermission(NoTypePermission.NONE);
		stream.addPermission(NullPermission.NULL);
		stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		stream.allowTypes(new Class[] { Questions.class, Question.class, String.class, ArrayList.class });
		// Registering these annotations maps the packs root to Questions and each pack element to
		// Question, so the same element names as the pack XML produce different classes.
		stream.processAnnotations(new Class[] { Questions.class, Question.class });
		Questions result = (Questions) stream.fromXML(input);
		return result;
	}
}
