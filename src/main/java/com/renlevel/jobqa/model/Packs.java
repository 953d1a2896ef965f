/*
 * Root of the pack XML: each pack element directly under packs is collected into packList through
 * the implicit collection, with no wrapper element.
 */
package com.renlevel.jobqa.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@XStreamAlias("packs")
public class Packs {

	@XStreamImplicit
	@XStreamAlias("pack")
	private List<Pack> packList = new ArrayList<Pack>();

	public List<Pack> getPacks() {
		return Collections.unmodifiableList(packList);
	}
}
