/*
 * An exception whose only payload is the message string passed to Exception.
 */
package com.dx.show.app.viewmodel

class MessageException(message: String) : Exception(message)
