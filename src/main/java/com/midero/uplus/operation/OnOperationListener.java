/*
 * Marker interface with no methods; listeners such as GetProblemsListener add the callbacks.
 */
package com.midero.uplus.operation;

public interface OnOperationListener {

}
