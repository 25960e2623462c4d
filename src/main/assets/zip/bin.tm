bin 1
