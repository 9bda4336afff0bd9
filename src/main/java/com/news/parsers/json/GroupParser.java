/*
 * Builds a GroupEntity from either a response envelope object or a bare array, handing each list
 * element to the sub-parser given at construction. For an object it walks every key, copies status
 * fields onto the group and parses items; haveNext and any unknown key are ignored. A GroupParser
 * can serve as another one's sub-parser because its array overload handles nested arrays.
 */
package com.news.parsers.json;

import com.news.entities.GroupEntity;
import com.news.entities.IEntity;
import com.news.parsers.Parser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a collection of elements from JSON.
 */
public class GroupParser extends AbstractParser<GroupEntity> {
    /**
     * May be null; the group then keeps only its status fields and all elements are dropped.
     */
    private Parser<? extends IEntity> mSubParser;

    public GroupParser(final Parser<? extends IEntity> subParser) {
	mSubParser = subParser;
    }

    @Override
    public GroupEntity parse(final JSONObject json) throws JSONException {
	GroupEntity group = new GroupEntity();

	for (Iterator<String> it = json.keys(); it.hasNext();) {
	    String key = it.next();

	    if (key.equals("result")) {
		group.setResult(json.getString("result"));
		continue;
	    } else if (key.equals("success")) {
		group.setSuccess(json.getString("success"));
            
	    } else if (key.equals("totalCount")) {
                // totalCount and commentCount both set the logic count, so if both keys appear,
                // the one visited later overwrites the other.
                group.setLogicCount(json.getString("totalCount"));             
            } else if (key.equals("message")) {
                group.setMessage(json.getString("message"));
                         
            } else if (key.equals("commentCount")) {
                group.setLogicCount(json.getString("commentCount"));
                      
	    } else if (key.equals("haveNext")) {
		// ignored
	    } else if (key.equals("items")) {
		Object nested = json.get(key);
		// A single object becomes a one-element group, while any other value, such as a string or
		// number, throws JSONException.
		if (nested instanceof JSONArray) {
		    parse(group, (JSONArray) nested);
		} else if (nested instanceof JSONObject) {
		    if (mSubParser != null) {
			group.add(mSubParser.parse((JSONObject) nested));
		    }
		} else {
		    throw new JSONException("Could not parse data.");
		}
	    }
	}

	return group;
    }

    @Override
    public GroupEntity parse(final JSONArray json) throws JSONException {
	GroupEntity<IEntity> group = new GroupEntity<IEntity>();

	parse(group, json);

	return group;
    }

    @SuppressWarnings("unchecked")
    private void parse(final GroupEntity group, final JSONArray json)
	    throws JSONException {
	if (mSubParser != null) {
	    int m = json.length();
	    for (int i = 0; i < m; i++) {
		Object obj = json.get(i);

		IEntity item = null;
		// A nested array goes to the sub-parser's array overload, which AbstractParser subclasses
		// reject with JSONException.
		if (obj instanceof JSONArray) {
		    item = mSubParser.parse((JSONArray) obj);
		} else {
		    item = mSubParser.parse((JSONObject) obj);
		}

		// Null results are skipped, so the group can end up shorter than the array.
		if (item != null) {
		    group.add(item);
		}
	    }
	}
    }

}
