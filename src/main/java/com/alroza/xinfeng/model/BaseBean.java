/*
 * Empty Serializable parent; subclasses become Serializable by extending it.
 */
package com.alroza.xinfeng.model;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
