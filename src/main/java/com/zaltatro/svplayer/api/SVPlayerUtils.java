package com.zaltatro.svplayer.api; public class SVPlayerUtils { }
