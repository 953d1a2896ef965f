/*
 * Holds one question read from XML: its text and two video references come from aliased elements.
 * userVideo has no alias and stays null until setUserVideo is called.
 */
package com.renlevel.jobqa.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The question XML reuses the element name pack, and QuestionsParser maps that name to this class.
 */
@XStreamAlias("pack")
public class Question {
	private int id;

	@XStreamAlias("question_name")
	private String question;

	@XStreamAlias("question_video")
	private String questionVideo;
 
	@XStreamAlias("answer_video")
	private String answerVideo;
	
	private String status;
	
	public Question() {
		
	}

    public int getId() {
        return this.id;
    }

    public String getQuestion() {
        return this.question;
    }

    public String getQuestionVideo() {
        return this.questionVideo;

    }

    public String getAnswerVideo() {
        return this.answerVideo;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return this.question;
    }
	
	private String userVideo = null;
	public void setUserVideo(String video) {
		this.userVideo = video;
	}
	
	public String getUserVideo() {
		return this.userVideo;
	}

}
