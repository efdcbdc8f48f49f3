/*
 * Stand-in for the Umeng update SDK's answer, which no registry here serves.
 */
package com.umeng.update;

public class UpdateResponse {
}
