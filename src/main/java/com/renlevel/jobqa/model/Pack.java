/*
 * Holds one pack read from XML by XStream, with element names taken from the annotations and
 * unannotated fields such as status and folder mapped by their own names. After parsing,
 * PackPostUpdate lowers the price and fills the purchase dialog name. The question list is
 * attached separately through setQuestions. Equality and hashing rest on the id alone.
 */
package com.renlevel.jobqa.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Collections;
import java.util.List;

@XStreamAlias("pack")
public class Pack {
	/**
	 * The ID of the pack
	 */
	private int id;
	/**
	 * The name of the pack
	 */
	@XStreamAlias("pack_name")
	private String name;	
	
	/**
	 * This field has no XML alias and stays null until PackPostUpdate sets it to the name plus the
	 * price, and to the question count as well when that count is above zero.
	 */
	private String nameForPurchaseDialog;
	
	
	/**
	 * A description for the pack
	 */
	@XStreamAlias("pack_description")
	private String description;

    @XStreamAlias("pack_price")
    private float packPrice;

    /**
     * This field is read from the count element. PackPostUpdate treats zero or less as a pack with
     * no count to show and leaves negative counts out of its per-question average.
     */
    @XStreamAlias("count")
    private int xmlQuestionCount;
	
	/**
	 * A purchase id for this pack 
	 */
	@XStreamAlias("purchase_id")
	private String purchaseId;

	private String status;
	
	@XStreamAlias("path")
	private String downloadUrl; 

	private String folder; 
	
	public Pack(int id) {
		this.id = id;
	}
	
	public Pack(int id, String name, String description, String purchaseId, String folder, String downloadUrl, String status) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.purchaseId = purchaseId;
		this.folder = folder;
		this.downloadUrl = downloadUrl;
		this.status = status;
	}
	
	public Pack() {
		
	}
	
	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

    public void setNameForPurchaseDialog(String nameForPurchaseDialog) {
        this.nameForPurchaseDialog = nameForPurchaseDialog;
    }

    public String getNameForPurchaseDialog() {
        return this.nameForPurchaseDialog;
    }
	
	
	public String getDescription() {
		return this.description;
	}
	
	public String getPurchaseId() {
		// This normalises the id for comparison, so " Pack_A " becomes "pack_a". purchaseId must
		// be set, because calling trim on null throws a NullPointerException.
		return this.purchaseId.trim().toLowerCase();
	}

    public float getPackPrice() {
        return this.packPrice;
    }

    public void setPackPrice(float newPrice) {
        this.packPrice = newPrice;
    }

    public int getXMLQuestionsCount() {
        return this.xmlQuestionCount;
    }

	public String getFolder() {
		return this.folder;
	}
	
	public String getDownloadUrl() {
		return this.downloadUrl;
	}
	
	public String getStatus() {
		return this.status;
	}	
	
	/**
	 * A list of questions
	 */
	private List<Question> questions;

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	/**
	 * This returns a read-only view of the list given to setQuestions, or null if none was set.
	 */
	public List<Question> getQuestions() {
		List<Question> result = null;
		if (this.questions != null) {
			result = Collections.unmodifiableList(this.questions);	
		}
		return result;
	}
	
	public boolean equals(Object o) {
		boolean result = false;
		// This accepts the same class or a subclass and then compares only ids, which matches
		// hashCode. For example, two packs with id 3 and different names are equal.
		if (o != null && this.getClass().isAssignableFrom(o.getClass())) {
			Pack pack = (Pack) o;
			if (pack.getId() == this.getId()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public int hashCode() {
		return this.id;
	}
	
	public Question findQuestionById(int id) {
		Question result = null;
		// This is a linear scan that returns the first match or null. setQuestions must have been
		// called first, or size() fails on the null list.
		for (int index = 0; index < questions.size(); index++) {
			if (questions.get(index).getId() == id) {
				result = questions.get(index);
				break;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return getName();
	}
}
