/*
 * Root of the question XML, which uses the packs and pack element names; each pack element becomes
 * a Question in questionList.
 */
package com.renlevel.jobqa.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@XStreamAlias("packs")
public class Questions {

	@XStreamImplicit
	@XStreamAlias("pack")
	private List<Question> questionList = new ArrayList<Question>();

	public List<Question> getQuestions() {
		return Collections.unmodifiableList(questionList);
	}
}
