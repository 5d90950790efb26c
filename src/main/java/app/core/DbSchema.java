package app.core;

import java.util.LinkedHashMap;

// Column names mapped to their SQL types.
public abstract class DbSchema {
/**
 * LinkedHashMap keeps insertion order, so columns come out in the order put below.
 */
public static final LinkedHashMap SCHEMA = new LinkedHashMap();

static {
	SCHEMA.put("imac_url_hash", "text not null");
	SCHEMA.put("imac_max_thumbnail_width", "INTEGER");
	SCHEMA.put("imac_max_thumbnail_height", "INTEGER");
	SCHEMA.put("imac_max_request_width", "INTEGER");
	SCHEMA.put("imac_max_request_height", "INTEGER");
	
	// Creation and modification times.
	SCHEMA.put("created", "INTEGER");
	SCHEMA.put("modified", "INTEGER");
}
}
