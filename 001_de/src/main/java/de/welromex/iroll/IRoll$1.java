package de.welromex.iroll;
