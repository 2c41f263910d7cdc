package com.bea.workshop.common.ui.widgets;
