/*
 * Returns the injected parser whose root class matches exactly, or null for any other class,
 * including subclasses. Callers cast the wildcard result.
 */
package com.renlevel.jobqa.parsers;

import com.renlevel.jobqa.model.Packs;
import com.renlevel.jobqa.model.Questions;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ParserFactory {
	@Inject
	private PacksParser packParser;
	@Inject
	private QuestionsParser questionsParser;
	
	public Parser<?> getParser(Class<?> dataType) {
		Parser<?> result = null; 
		if (dataType == Packs.class) {
			result = packParser;
		} else if (dataType == Questions.class){			
			result = questionsParser;
		}
		return result;
	}
	
	
}
