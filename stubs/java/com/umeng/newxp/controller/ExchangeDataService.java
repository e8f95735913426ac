// Stand-in for the Umeng app-exchange (ad) SDK: the source of exchange entries; no ad server is reached, so it holds none.
package com.umeng.newxp.controller;

public class ExchangeDataService {
}
