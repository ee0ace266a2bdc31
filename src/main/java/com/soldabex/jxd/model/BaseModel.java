package com.soldabex.jxd.model;

/**
 * Common base for the models. It has no fields, so it adds nothing to JSON or parcels.
 */
public class BaseModel {
}
