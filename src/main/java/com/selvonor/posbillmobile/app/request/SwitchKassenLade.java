/*
 * Payload item holding one Kassenlade string set at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SwitchKassenLade
{
    private String Kassenlade;
    public SwitchKassenLade(String Kassenlade)
    {
        this.Kassenlade = Kassenlade;
    }
}
