/*
 * Declares an empty class with no properties, constructor arguments or members.
 */
package com.jalvozo.home.data.pin_verificaiton

class PinVerificationResponse
