/*
 * Package-private empty type that makes every entity extending it Java Serializable.
 */
package com.lorreno.demo.entity;

import java.io.Serializable;

class BaseBean implements Serializable {
}
