/*
 * An empty class that holds no fields and defines no methods.
 */
package com.torvizo.wkcast.reserved

class Spare
