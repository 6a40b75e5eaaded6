// Stand-in for the TMDb client's film credit: a cast entry (name, character) or a crew entry (name, job),
// read from a film's "cast" or "crew" list in the stubs catalogue.
package com.omertron.themoviedbapi.model;

import org.json.JSONObject;

public class Person {
	private final PersonType personType;
	private final String name;
	private final String character;
	private final String job;

	public Person(PersonType personType, JSONObject json) {
		this.personType = personType;
		this.name = json.optString("name", null);
		this.character = json.optString("character", null);
		this.job = json.optString("job", null);
	}

	public PersonType getPersonType() {
		return personType;
	}

	public String getName() {
		return name;
	}

	public String getCharacter() {
		return character;
	}

	public String getJob() {
		return job;
	}
}
