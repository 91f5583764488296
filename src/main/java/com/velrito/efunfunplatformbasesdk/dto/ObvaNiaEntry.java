package com.velrito.efunfunplatformbasesdk.dto;

/**
 * One row of the pay list: type 0 is a pay item opened on the web pay page, type 1 an advert
 * opened at skip_url. Entries with the same fields are equal, so the list can drop repeats.
 */
public class ObvaNiaEntry {
	private int type;
	private String gold_code;
	private String language;
	private String pic_url;
	private String skip_url;
	private String areacode;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGold_code() {
		return gold_code;
	}

	public void setGold_code(String gold_code) {
		this.gold_code = gold_code;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public void setSkip_url(String skip_url) {
		this.skip_url = skip_url;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ObvaNiaEntry)) {
			return false;
		}
		ObvaNiaEntry other = (ObvaNiaEntry) o;
		// Every field counts, language included, and nulls equal nulls, so two entries parsed from
		// the same data compare equal.
		return type == other.type && same(gold_code, other.gold_code)
				&& same(language, other.language) && same(pic_url, other.pic_url)
				&& same(skip_url, other.skip_url) && same(areacode, other.areacode);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal entries share a hash in sets and
		// maps.
		int result = type;
		result = 31 * result + (gold_code == null ? 0 : gold_code.hashCode());
		result = 31 * result + (language == null ? 0 : language.hashCode());
		result = 31 * result + (pic_url == null ? 0 : pic_url.hashCode());
		result = 31 * result + (skip_url == null ? 0 : skip_url.hashCode());
		result = 31 * result + (areacode == null ? 0 : areacode.hashCode());
		return result;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
