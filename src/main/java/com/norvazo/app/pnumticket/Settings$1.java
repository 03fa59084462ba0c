package com.norvazo.app.pnumticket;
