/*
 * Common contract for parsed server replies: each one exposes the status block of the reply.
 */
package com.zendenex.BeeFramework.protocol;

public interface Response {

	Status getStatus();
}
