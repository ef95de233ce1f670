/*
 * Empty class in the event package, with no fields or behavior.
 */
package com.alroza.xinfeng.event;

public class Payload {
}
