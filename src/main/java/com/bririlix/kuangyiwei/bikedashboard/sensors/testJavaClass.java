/*
 * Empty class in the sensors package, with no fields or methods.
 */
package com.bririlix.kuangyiwei.bikedashboard.sensors;

public class testJavaClass {

}
