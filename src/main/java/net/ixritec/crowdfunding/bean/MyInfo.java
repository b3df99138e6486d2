/*
 * Empty class with no fields or methods.
 */
package net.ixritec.crowdfunding.bean;

public class MyInfo {

}
